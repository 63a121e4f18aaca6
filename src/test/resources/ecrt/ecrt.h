/*
 * Test stand-in for compile checks only: declares just the outside API that the generated framework
 * calls, the EtherCAT master's (ecrt.h) and the controller's platform basics (UINT8...INT64, rt_printf).
 */
#ifndef ECRT_H
#define ECRT_H

#include <stddef.h>
#include <stdint.h>

/* platform basics */
typedef int8_t INT8;
typedef int16_t INT16;
typedef int32_t INT32;
typedef int64_t INT64;
typedef uint8_t UINT8;
typedef uint16_t UINT16;
typedef uint32_t UINT32;
typedef uint64_t UINT64;
int rt_printf(const char *format, ...);

/* EtherCAT master */
typedef struct ec_master ec_master_t;
typedef struct ec_domain ec_domain_t;
typedef struct ec_slave_config ec_slave_config_t;
typedef struct ec_sdo_request ec_sdo_request_t;

typedef enum { EC_DIR_INVALID, EC_DIR_OUTPUT, EC_DIR_INPUT, EC_DIR_BOTH } ec_direction_t;
typedef enum { EC_WD_DEFAULT, EC_WD_ENABLE, EC_WD_DISABLE } ec_watchdog_mode_t;
typedef enum { EC_REQUEST_UNUSED, EC_REQUEST_BUSY, EC_REQUEST_SUCCESS, EC_REQUEST_ERROR } ec_request_state_t;

typedef struct { uint16_t index; uint8_t subindex; uint8_t bit_length; } ec_pdo_entry_info_t;
typedef struct { uint16_t index; unsigned int n_entries; ec_pdo_entry_info_t *entries; } ec_pdo_info_t;
typedef struct {
	uint8_t index; ec_direction_t dir; unsigned int n_pdos; ec_pdo_info_t *pdos; ec_watchdog_mode_t watchdog_mode;
} ec_sync_info_t;
typedef struct {
	uint16_t alias; uint16_t position; uint32_t vendor_id; uint32_t product_code;
	uint16_t index; uint8_t subindex; unsigned int *offset; unsigned int *bit_position;
} ec_pdo_entry_reg_t;

#define EC_END ~0U

ec_master_t *ecrt_request_master(unsigned int master_index);
ec_domain_t *ecrt_master_create_domain(ec_master_t *master);
ec_slave_config_t *ecrt_master_slave_config(ec_master_t *master, uint16_t alias, uint16_t position,
		uint32_t vendor_id, uint32_t product_code);
int ecrt_slave_config_pdos(ec_slave_config_t *sc, unsigned int n_syncs, const ec_sync_info_t syncs[]);
ec_sdo_request_t *ecrt_slave_config_create_sdo_request(ec_slave_config_t *sc, uint16_t index, uint8_t subindex,
		size_t size);
int ecrt_slave_config_dc(ec_slave_config_t *sc, uint16_t assign_activate, uint32_t sync0_cycle, int32_t sync0_shift,
		uint32_t sync1_cycle, int32_t sync1_shift);
int ecrt_master_select_reference_clock(ec_master_t *master, ec_slave_config_t *sc);
int ecrt_domain_reg_pdo_entry_list(ec_domain_t *domain, const ec_pdo_entry_reg_t *pdo_entry_regs);
int ecrt_master_activate(ec_master_t *master);
uint8_t *ecrt_domain_data(ec_domain_t *domain);
void ecrt_master_receive(ec_master_t *master);
void ecrt_master_send(ec_master_t *master);
void ecrt_domain_process(ec_domain_t *domain);
void ecrt_domain_queue(ec_domain_t *domain);
void ecrt_master_application_time(ec_master_t *master, uint64_t app_time);
void ecrt_master_sync_reference_clock(ec_master_t *master);
void ecrt_master_sync_slave_clocks(ec_master_t *master);
uint8_t *ecrt_sdo_request_data(ec_sdo_request_t *req);
ec_request_state_t ecrt_sdo_request_state(ec_sdo_request_t *req);
void ecrt_sdo_request_read(ec_sdo_request_t *req);
void ecrt_sdo_request_write(ec_sdo_request_t *req);

#define EC_READ_BIT(DATA, POS) ((*((uint8_t *) (DATA)) >> (POS)) & 0x01)
#define EC_WRITE_BIT(DATA, POS, VAL) (*((uint8_t *) (DATA)) = (VAL) ? *((uint8_t *) (DATA)) | (1 << (POS)) \
		: *((uint8_t *) (DATA)) & ~(1 << (POS)))
#define EC_READ_U8(DATA) (*((uint8_t *) (DATA)))
#define EC_READ_S8(DATA) (*((int8_t *) (DATA)))
#define EC_READ_U16(DATA) (*((uint16_t *) (DATA)))
#define EC_READ_S16(DATA) (*((int16_t *) (DATA)))
#define EC_READ_U32(DATA) (*((uint32_t *) (DATA)))
#define EC_READ_S32(DATA) (*((int32_t *) (DATA)))
#define EC_READ_U64(DATA) (*((uint64_t *) (DATA)))
#define EC_READ_S64(DATA) (*((int64_t *) (DATA)))
#define EC_WRITE_U8(DATA, VAL) (*((uint8_t *) (DATA)) = (VAL))
#define EC_WRITE_S8(DATA, VAL) (*((int8_t *) (DATA)) = (VAL))
#define EC_WRITE_U16(DATA, VAL) (*((uint16_t *) (DATA)) = (VAL))
#define EC_WRITE_S16(DATA, VAL) (*((int16_t *) (DATA)) = (VAL))
#define EC_WRITE_U32(DATA, VAL) (*((uint32_t *) (DATA)) = (VAL))
#define EC_WRITE_S32(DATA, VAL) (*((int32_t *) (DATA)) = (VAL))
#define EC_WRITE_U64(DATA, VAL) (*((uint64_t *) (DATA)) = (VAL))
#define EC_WRITE_S64(DATA, VAL) (*((int64_t *) (DATA)) = (VAL))

#endif
